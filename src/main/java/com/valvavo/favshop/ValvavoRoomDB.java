package com.valvavo.favshop;

import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

/**
 * Room-backed database holding the fav_shop table; one shared instance per process is handed out
 * by getInstance.
 */
abstract public class ValvavoRoomDB extends RoomDatabase {
    public static volatile ValvavoRoomDB instance;

    /**
     * Uses the application context so the singleton never holds an Activity; the field is
     * volatile and is checked again inside the lock.
     */
    public static ValvavoRoomDB getInstance(Context context) {
        if (instance == null) {
            synchronized (ValvavoRoomDB.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(
                            context.getApplicationContext(),
                            ValvavoRoomDB.class,
                            "jb_room_db"
                    ).build();
                }
            }
        }
        return instance;
    }

    public abstract FavShopDao favShopDao();
}
