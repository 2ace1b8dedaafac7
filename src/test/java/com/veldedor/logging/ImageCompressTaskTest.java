package com.veldedor.logging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ImageCompressTaskTest {

    @Test
    public void shrinksTheLongerSideToTheLimitKeepingTheRatio() {
        // The longer side goes to 1024 and the other follows: 3000 * 1024 / 4000 = 768 and 1080 *
        // 1024 / 1920 = 576.
        assertArrayEquals(new int[]{1024, 768}, ImageCompressTask.scaledSize(4000, 3000, 1024));
        assertArrayEquals(new int[]{576, 1024}, ImageCompressTask.scaledSize(1080, 1920, 1024));
        // Small images are never enlarged.
        assertArrayEquals(new int[]{640, 480}, ImageCompressTask.scaledSize(640, 480, 1024));

        // Decoding samples by the largest power of two that keeps the longer side at the limit.
        assertEquals(2, ImageCompressTask.sampleSize(4000, 3000, 1024));
        assertEquals(1, ImageCompressTask.sampleSize(1920, 1080, 1024));
        assertEquals(4, ImageCompressTask.sampleSize(3000, 4096, 1024));
        assertEquals(1, ImageCompressTask.sampleSize(640, 480, 1024));
    }
}
