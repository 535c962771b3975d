package com.welrilia.lela;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welrilia.lela.activity.Home;
import com.welrilia.lela.activity.Splashscreen;
import com.welrilia.lela.service.BasicService;

import org.junit.Test;

public class StartTest extends AppTestBase {

	@Test
	public void savedAccountLogsInAndOpensHome() throws Exception {
		createAccount("minh@example.com", "secret1");
		BasicService.getInstance().SaveAcc("minh@example.com", "secret1", app);
		Splashscreen s = splash();
		Home home = next(s, Home.class);
		assertEquals("Minh", BasicService.getInstance().currentUser.displayName);
		assertTrue(BasicService.SupportLanguages.size() > 0);
		assertTrue(s.isFinishing());
	}
}
