// Stand-in for Mixin's CallbackInfoReturnable: the value a cancelled method returns.
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfoReturnable<R> {
    private R returnValue;
    private boolean cancelled;

    /**
     * Unlike Mixin, marks the call cancelled even when the injection is not cancellable.
     */
    public void setReturnValue(R value) {
        returnValue = value;
        cancelled = true;
    }
}
