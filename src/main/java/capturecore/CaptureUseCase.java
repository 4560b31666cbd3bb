package capturecore;

import processing.ProcessingPipeline;

/** The use case that takes pictures. */
public final class CaptureUseCase {
    public final ProcessingPipeline pipeline;

    public CaptureUseCase(ProcessingPipeline pipeline) {
        this.pipeline = pipeline;
    }
}
