package com.jalrovex.finance;

import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;

import com.jalrovex.util.AppConfig;

import org.junit.Test;

import java.lang.reflect.Field;

public class PgScratchTest extends AppTestSupport {
	@Test
	public void mainLoop() throws Exception {
		MessageQueue q = Looper.getMainLooper().getQueue();
		Thread dog = new Thread(() -> {
			try {
				Thread.sleep(60000);
				Field f = MessageQueue.class.getDeclaredField("mMessages");
				f.setAccessible(true);
				Field next = Message.class.getDeclaredField("next");
				next.setAccessible(true);
				for (int k = 0; k < 5; k++) {
					Message m = (Message) f.get(q);
					int n = 0;
					while (m != null && n < 10) {
						System.out.println("QUEUE " + m.getTarget() + " cb=" + m.getCallback() + " what=" + m.what + " when=" + m.getWhen());
						m = (Message) next.get(m);
						n++;
					}
					System.out.println("----");
					Thread.sleep(500);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		dog.setDaemon(true);
		dog.start();
		server.state().addUser("13812340099", "abc12345");
		login("13812340099", "abc12345");
		for (int i = 0; i < 3; i++) {
			MainActivity main = launch(MainActivity.class);
			waitUntil("user", () -> "0".equals(AppConfig.getBindCardFlag()));
			System.out.println("LAUNCHED " + i);
		}
	}
}
