/*
 * Wraps one GlPipeline renderer; a CaptureUseCase holds this pipeline.
 */
package processing;

import gl.GlPipeline;

/** Processes captured frames. */
public final class ProcessingPipeline {
    public final GlPipeline renderer;

    public ProcessingPipeline(GlPipeline renderer) {
        this.renderer = renderer;
    }
}
