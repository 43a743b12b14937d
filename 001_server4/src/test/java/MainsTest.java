/*
 * Runs the command-line test programs against the sample program file, checks what they print, and
 * also drives a server directly with module requests. The out helper swaps System.out for a buffer
 * while one main runs and restores it in a finally block, so each test sees only that program's
 * text.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import xdc.tools.Server;

class MainsTest {
	static final String EXE = "src/test/resources/rov/TaskTest1.x64";

	static String out(Runnable main) {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			main.run();
		} finally {
			System.setOut(old);
		}
		return buf.toString();
	}

	@Test
	void controllerTestWalksTreeAndEveryTabTwice() {
		String out = out(() -> {
			try {
				ControllerTest.main(new String[] { EXE });
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		assertTrue(out.contains("TaskTest1.x64\n  ti.sysbios.ipc\n    Semaphore Basic\n  ti.sysbios.knl\n    Task Basic Module Raw\n"), out);
		int second = out.indexOf("Second Pass...");
		// The same row line must appear before the "Second Pass..." marker and again after it,
		// showing that both passes walked the tabs.
		assertTrue(second > 0 && out.indexOf("        next    12288") < second, out);
		assertTrue(out.indexOf("        next    12288", second) > 0, out);
	}

	@Test
	void serverTestListsModules() {
		System.setProperty("xdc.rov.exe", EXE);
		String out = out(() -> ServerTest.main(new String[0]));
		assertTrue(out.endsWith("Response: \nti.sysbios.knl.Task\nti.sysbios.ipc.Semaphore\nxdc.runtime.Memory\n\n"), out);
	}

	@Test
	void moduleTabRequestAnswersRowsOrError() {
		// Each written request gets one reply: a known module gives its rows, an unknown one gives
		// an error text, and "q" is echoed back.
		Server server = new Server("xdc.rov.server", new String[] { "3", EXE, EXE + "_dump.xml" });
		server.start();
		server.write("m ti.sysbios.ipc.Semaphore Basic");
		assertEquals("0x3100  label = done  count = 0  mode = COUNTING\n", server.read());
		server.write("m ti.sysbios.ipc.Mailbox Basic");
		assertTrue(server.read().startsWith("ROV server: no module ti.sysbios.ipc.Mailbox in the program ("));
		server.write("q");
		assertEquals("q", server.read());
	}
}
