/* Stand-in for the Linphone SIP library's chat message (not the library itself): chat is not used. */
package org.linphone.core;

public interface LinphoneChatMessage {
}
