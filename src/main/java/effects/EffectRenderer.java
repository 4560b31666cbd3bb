package effects;

import gl.GlPipeline;

/** A renderer that applies effects. */
public class EffectRenderer extends GlPipeline {
}
