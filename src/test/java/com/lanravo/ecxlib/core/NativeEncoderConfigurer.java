package com.lanravo.ecxlib.core;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * Robolectric plug-in (META-INF/services): JAACEncoder is loaded by the test JVM's own class loader, not by
 * each sandbox, so its System.loadLibrary("MyLibFaac") binds the real natives once for all sandboxes.
 */
public class NativeEncoderConfigurer extends AndroidConfigurer {
    public NativeEncoderConfigurer(ShadowProviders shadowProviders) {
        super(shadowProviders);
    }

    @Override
    public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
        super.configure(builder, interceptors);
        // Without this, every sandbox would load its own JAACEncoder. The JVM refuses to bind one
        // native library to a second class loader, so later sandboxes would fail.
        builder.doNotAcquireClass(JAACEncoder.class.getName());
    }
}
