/*
 * Remapping functions for per-key maps, chosen by kind. Kinds 0 to 2 hold a Supplier of
 * CompletableFuture: kind 0 cancels a still-running old future and always starts a new one, while
 * kinds 1 and 2 reuse a running future and only start a new one when none exists or it is done.
 * Any other kind holds a File and keeps a verified flag, taking the map key as the expected
 * SHA-256 string.
 */
package com.oplus.melody.model.repository.earphone;

import android.text.TextUtils;

import util.FileUtils;
import util.Logger2;

import java.io.File;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiFunction;
import java.util.function.Supplier;

public final class ComputeFunction implements BiFunction {
    public final int kind;
    public final Object source;

    public ComputeFunction(Object source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override // java.util.function.BiFunction
    public final Object apply(Object obj, Object obj2) {
        boolean matched = true;
        switch (this.kind) {
            case 0:
                Supplier supplier = (Supplier) this.source;
                String str = (String) obj;
                CompletableFuture completableFuture = (CompletableFuture) obj2;
                if (completableFuture != null && !completableFuture.isDone()) {
                    Logger2.debug("EarphoneRepository", "setFindMode compute old future.cancel!");
                    // The pending future is cancelled before the supplier runs, and the new future
                    // becomes the stored value.
                    completableFuture.cancel(true);
                }
                return (CompletableFuture) supplier.get();
            case 1:
                Supplier supplier2 = (Supplier) this.source;
                String str2 = (String) obj;
                CompletableFuture completableFuture2 = (CompletableFuture) obj2;
                // A done future, whether it completed or failed, counts as stale and is replaced.
                return (completableFuture2 == null || completableFuture2.isDone()) ? (CompletableFuture) supplier2.get() : completableFuture2;
            case 2:
                Supplier supplier3 = (Supplier) this.source;
                String str3 = (String) obj;
                CompletableFuture completableFuture3 = (CompletableFuture) obj2;
                return (completableFuture3 == null || completableFuture3.isDone()) ? (CompletableFuture) supplier3.get() : completableFuture3;
            default:
                File file = (File) this.source;
                String str4 = (String) obj;
                Boolean bool = (Boolean) obj2;
                // Already verified, or the file's SHA-256 matches the expected value
                if (bool == null || !bool.booleanValue()) {
                    // Hashing runs only when the old value is null or FALSE. For example, a stored
                    // FALSE with a matching hash becomes TRUE, while a stored TRUE is kept without
                    // reading the file.
                    if (!TextUtils.equals(str4, FileUtils.computeHash(file, "SHA-256"))) {
                        matched = false;
                    }
                }
                return Boolean.valueOf(matched);
        }
    }
}
