/*
 * Offers the DAO operations to callers while moving the database work onto AsyncTask background
 * threads. The three writes start their task and return at once, while countExplicit waits for its
 * task's result. Each task holds the DAO and the arguments given when it was created. execute()
 * queues every task on AsyncTask's serial executor, so tasks run one after another in the order
 * issued, and a count requested after a write sees that write.
 */
package com.valvavo.favshop;

import android.app.Application;
import android.os.AsyncTask;

import java.util.concurrent.ExecutionException;

public class FavShopRepository {

    private FavShopDao favShopDao;

    public FavShopRepository(Application application) {
        // The database is a process-wide singleton that caches its DAO, so every repository shares
        // one DAO.
        ValvavoRoomDB db = ValvavoRoomDB.getInstance(application);
        favShopDao = db.favShopDao();
    }

    public void markExplicit(String articleType, int count){
        new MarkExplicitTask(favShopDao,articleType,count).execute();
    }

    public void delete(String articleType, int count) {
        new DeleteTask(favShopDao,articleType,count).execute();
    }

    public void updateLastUsed(String articleType, int count,String Date,long lastUsed) {
        new UpdateLastUsedTask(favShopDao,articleType,count,Date,lastUsed).execute();
    }

    public int countExplicit() {
        int count = 0;
        try {
            // get() blocks the calling thread until the count query finishes; on interruption or a
            // failed task the trace is printed and 0 is returned.
            count = new CountTask(favShopDao).execute().get();
        }catch(InterruptedException e) {
            e.printStackTrace();
        }catch(ExecutionException ex) {
            ex.printStackTrace();
        }
        return count;
    }

    /**
     * Keeps the arguments from construction so the background call uses exactly the values passed
     * to markExplicit.
     */
    private static class MarkExplicitTask extends AsyncTask<Void, Void, Void> {
        private FavShopDao favShopDao;
        private String articleType;
        private int count;
        MarkExplicitTask(FavShopDao favShopDao, String articleType, int count) {
            this.favShopDao = favShopDao;
            this.articleType = articleType;
            this.count = count;
        }
        @Override
        protected Void doInBackground(Void... voids) {
            favShopDao.markExplicit(articleType,count);
            return null;
        }
    }

    private static class DeleteTask extends AsyncTask<String, Integer, Void> {
        private FavShopDao favShopDao;
        private String articleType;
        private int count;
        DeleteTask(FavShopDao favShopDao, String articleType,int count) {
            this.favShopDao = favShopDao;
            this.articleType = articleType;
            this.count = count;
        }
        @Override
        protected Void doInBackground(String... strings) {
            favShopDao.delete(articleType,count);
            return null;
        }
    }

    /**
     * date and lastUsed are kept apart; doInBackground passes them in the DAO's argument order of
     * articleType, count, date, lastUsed.
     */
    private static class UpdateLastUsedTask extends AsyncTask<Void, Void, Void> {
        private FavShopDao favShopDao;
        String articleType, date;
        int count;
        long lastUsed;
        UpdateLastUsedTask(FavShopDao favShopDao,String articleType, int count, String date, long lastUsed) {
            this.favShopDao = favShopDao;
            this.date = date;
            this.articleType = articleType;
            this.count = count;
            this.lastUsed = lastUsed;
        }
        @Override
        protected Void doInBackground(Void... voids) {
            favShopDao.updateLastUsed(articleType,count,date,lastUsed);
            return null;
        }
    }

    /**
     * Returns the count as the task result so countExplicit can read it through get().
     */
    private static class CountTask extends AsyncTask<Void, Void, Integer> {
        private FavShopDao favShopDao;
        CountTask(FavShopDao favShopDao) {
            this.favShopDao = favShopDao;
        }
        @Override
        protected Integer doInBackground(Void... voids) {
            return favShopDao.countExplicit();
        }
    }
}
