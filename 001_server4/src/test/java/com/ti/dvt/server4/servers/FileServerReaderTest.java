/*
 * Checks that a file-backed reader loads nodes from the sample program when it is built and, once
 * running on its own thread, answers a module list request by firing a "grid_lhs_refresh" property
 * change.
 */
package com.ti.dvt.server4.servers;

import static org.junit.jupiter.api.Assertions.*;

import java.beans.PropertyChangeEvent;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class FileServerReaderTest {
	@Test
	void readsTheFileAndAnswersARequestWithARefresh() throws Exception {
		FileServerReader reader = new FileServerReader("src/test/resources/rov/TaskTest1.x64");
		assertTrue(reader.nodes.getLength() > 0);
		ArrayBlockingQueue<PropertyChangeEvent> events = new ArrayBlockingQueue<PropertyChangeEvent>(4);
		reader.addPropertyChangeListener(events::add);
		Thread t = new Thread(reader);
		// A daemon thread cannot keep the test JVM alive if the reader never returns.
		t.setDaemon(true);
		t.start();
		reader.putRequest(new ServerRequest.ModuleListRequest(null));
		assertEquals("grid_lhs_refresh", events.poll(5, TimeUnit.SECONDS).getPropertyName());
	}
}
