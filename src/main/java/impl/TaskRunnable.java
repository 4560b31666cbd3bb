/*
 * Packs one camera step into three untyped fields and a type code, and run casts the fields by
 * that code: 10 initialises a GlPipeline and ends a completer, 21 marks the screen flash lit and
 * puts the third value in an AtomicReference, 22 stores a metering action and ends a completer
 * with it, and any other code sets a zoom. The fields mean different things per code, so a field
 * of the wrong type throws ClassCastException in run.
 */
package impl;

import callback.Completer;

import camera.MeteringAction;
import camera.RenderSettings;

import configkeys.ZoomValue;

import gl.GlPipeline;

import session.FlashController;
import session.FocusController;

import zoom.ZoomController;

import java.util.concurrent.atomic.AtomicReference;

/** One camera step to run on an executor; {@link #field_type} selects it. */
public final class TaskRunnable implements Runnable {
    public final Object field_first;
    public final Object field_second;
    public final Object field_third;
    public final int field_type;

    public TaskRunnable(Object first, Object second, Object third, int type) {
        field_first = first;
        field_second = second;
        field_third = third;
        field_type = type;
    }

    /** Fixes the type to 10: initialises the renderer, or an effect renderer. */
    public TaskRunnable(GlPipeline renderer, RenderSettings settings, Completer completer) {
        this(renderer, settings, completer, 10);
    }

    @Override
    public void run() {
        switch (field_type) {
            case 10: {
                Completer completer = (Completer) field_third;
                try {
                    ((GlPipeline) field_first).init((RenderSettings) field_second);
                    completer.set(null);
                } catch (RuntimeException e) {
                    completer.setException(e);
                }
                break;
            }
            case 21: {
                // The screen's flash UI ends the completer through the holder once lit.
                ((FlashController) field_first).screenFlashOn = true;
                ((AtomicReference) field_second).set(field_third);
                break;
            }
            case 22: {
                ((FocusController) field_first).action = (MeteringAction) field_third;
                ((Completer) field_second).set(field_third);
                break;
            }
            // Any code besides 10, 21 and 22 lands here: first is the ZoomController, second the
            // completer, third the ZoomValue.
            default: {
                ((ZoomController) field_first).zoom = (ZoomValue) field_third;
                ((Completer) field_second).set(null);
                break;
            }
        }
    }
}
