package app.video;

/**
 * The memory layout of a frame with a full size plane and two half size planes,
 * the row widths aligned to 16.
 */
public class FrameBufferLayout {

    public final int alignedWidth;
    public final int lumaSize;
    public final int chromaWidth;
    public final int chromaSize;
    public final int frameSize;

    /**
     * Creates a new layout for the given dimension.
     */
    public FrameBufferLayout(int aWidth, int aHeight) {
        // Example for 100x50: alignedWidth is 112 and lumaSize is 5600. chromaWidth is 64, because
        // 56 rounds up to 64. chromaSize is 64 * 25 = 1600, and frameSize is 8800. An odd height
        // drops the last chroma row.
        alignedWidth = ((int) Math.ceil(aWidth / 16.0)) * 16;
        lumaSize = alignedWidth * aHeight;
        chromaWidth = ((int) Math.ceil((alignedWidth / 2) / 16.0)) * 16;
        chromaSize = chromaWidth * (aHeight / 2);
        frameSize = lumaSize + 2 * chromaSize;
    }

}
