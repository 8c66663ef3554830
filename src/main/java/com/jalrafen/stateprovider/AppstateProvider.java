/*
 * Holds one application context for the whole process and hands out the shared Connection,
 * creating it on the first request. Connection reads this stored context back through getCtx to
 * query network state.
 */
package com.jalrafen.stateprovider;

import android.content.Context;

import com.jalrafen.stateprovider.connection.Connection;

public class AppstateProvider {
    private static Connection connection = null;
    private static Context ctx = null;

    public static Connection getConnection(Context inctx) {
        // A null argument keeps the context stored earlier.
        if (inctx != null) {
            ctx = inctx.getApplicationContext();
        }
        if (connection == null) {
            init(ctx);
        }
        return connection;
    }

    public static Context getCtx() {
        return ctx;
    }

    public static void init(Context inctx) {
        if (inctx != null) {
            ctx = inctx.getApplicationContext();
        }
        connection = Connection.getInstance();
    }
}
