/*
 * Checks that ByteBuffer.read waits until enough bytes have been put, that the unread rest of a
 * chunk stays queued, and that a request reaching past the destination array throws IOException.
 */
package com.ti.rta.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class ByteBufferTest {

    @Test
    void readBlocksUntilTheBytesArrive() throws Exception {
        ByteBuffer bb = new ByteBuffer();
        bb.put(new byte[] { 1, 2 });
        new Thread(() -> {
            try {
                Thread.sleep(200);
                bb.put(new byte[] { 3, 4, 5 });
            } catch (InterruptedException e) {
            }
        }).start();
        byte[] buf = new byte[5];
        long t0 = System.nanoTime();
        // Reading three bytes at offset 1: two bytes are there at once, and the third arrives only
        // with the put made about 200 ms later. The elapsed time of over 100 ms shows that read
        // waited, and buf[0] and buf[4] stay 0.
        assertEquals(3, bb.read(buf, 1, 3));
        assertTrue(System.nanoTime() - t0 > 100_000_000L);
        assertArrayEquals(new byte[] { 0, 1, 2, 3, 0 }, buf);
        assertEquals(2, bb.available()); // the rest of the split chunk stays queued
        assertEquals(2, bb.read(buf, 0, 2));
        assertArrayEquals(new byte[] { 4, 5 }, new byte[] { buf[0], buf[1] });
    }

    @Test
    void readPastTheBufferEndIsRefused() {
        // Offset 2 plus length 3 reaches index 5, which is past the end of a 4-byte array.
        assertThrows(IOException.class, () -> new ByteBuffer().read(new byte[4], 2, 3));
    }
}
