// Stand-in for an outside helper class that no registry serves: the two calls made of it.
package com.google.android.gms.internal.mlkit_vision_barcode;

public final class b_2 {
    private b_2() {
    }

    /** A failed kotlin.Result holding the throwable. */
    public static Object d(Throwable failure) {
        return kotlin.ResultKt.createFailure(failure);
    }

    /** A builder that holds the three strings, in order. */
    public static StringBuilder q(String first, String second, String third) {
        return new StringBuilder(first).append(second).append(third);
    }
}
