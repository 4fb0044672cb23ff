package com.syrotor.dex;

import android.content.Context;

import java.io.File;

import dalvik.system.DexClassLoader;

/**
 * Loads a class of the AppRight SDK through a DexClassLoader over the SDK's dex in the app's
 * private storage, with the app's class loader as parent (asked first).
 */
public class DexLoader {

    private static final String DEX_NAME = "appright.dex";

    public static Class<?> loadClass(Context ctx, String className) throws Exception {
        File dex = new File(ctx.getDir("dex", Context.MODE_PRIVATE), DEX_NAME);
        File optimized = ctx.getDir("outdex", Context.MODE_PRIVATE);
        DexClassLoader loader = new DexClassLoader(dex.getAbsolutePath(), optimized.getAbsolutePath(), null, ctx.getClassLoader());
        return loader.loadClass(className);
    }
}
