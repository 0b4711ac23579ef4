package com.valneren.aeroworks.compat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Runs a mixin's injector as its applied copy would run inside the target (the stand-in applies no mixins): the
 * {@code @Shadow} statics are read from the target class, the handler gets a fresh callback info, and the shadows are
 * written back afterwards.
 */
public final class MixinCalls {
    private MixinCalls() {
    }

    /** Calls {@code handler} on {@code self} (null for a static injector); returns its callback info. */
    public static CallbackInfo run(Class<?> mixin, Class<?> target, Object self, String handler, Object... args) {
        try {
            Method method = null;
            // The last method with that name wins. If there is none, method stays null and
            // getParameterTypes throws NullPointerException.
            for (Method m : mixin.getDeclaredMethods()) if (m.getName().equals(handler)) method = m;
            Class<?>[] types = method.getParameterTypes();
            // The callback info is the last parameter. A returnable one is made when the handler's
            // type asks for it, and both are cancellable.
            CallbackInfo ci = CallbackInfoReturnable.class.isAssignableFrom(types[types.length - 1])
                    ? new CallbackInfoReturnable<>(handler, true) : new CallbackInfo(handler, true);
            // The given arguments followed by the callback info, in the order the handler declares
            // them.
            Object[] all = java.util.Arrays.copyOf(args, args.length + 1);
            all[args.length] = ci;
            copyShadows(mixin, target, true);
            method.setAccessible(true);
            method.invoke(self, all);
            // Shadows are written back only when the handler returns normally; a throw leaves the
            // target's statics as they were.
            copyShadows(mixin, target, false);
            return ci;
        } catch (ReflectiveOperationException e) {
            // An invocation failure's cause is the handler's own exception, so that is what
            // surfaces.
            throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
        }
    }

    private static void copyShadows(Class<?> mixin, Class<?> target, boolean in) throws ReflectiveOperationException {
        for (Field shadow : mixin.getDeclaredFields()) {
            // Only static shadows are copied; instance shadows are skipped.
            if (!shadow.isAnnotationPresent(Shadow.class) || !Modifier.isStatic(shadow.getModifiers())) continue;
            Field real = target.getDeclaredField(shadow.getName());
            shadow.setAccessible(true);
            real.setAccessible(true);
            if (in) shadow.set(null, real.get(null));
            else if (!Modifier.isFinal(real.getModifiers())) real.set(null, shadow.get(null));
        }
    }
}
