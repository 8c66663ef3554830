package com.taltavia.util;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtils {

    /**
     * Downloads a file from a given remote url to a local file path.
     * @param urlString remote url of the file
     * @param filepath local path the file is written to
     * @return true if file downloaded successfully, false otherwise.
     */
    public static boolean downloadFile(String urlString, String filepath) {
        HttpURLConnection connection = null;
        OutputStream outputStream = null;
        InputStream inputStream = null;

        // Any failure, including a malformed URL or an I/O error mid-copy, ends in false; a partly
        // written file may remain at filepath.
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // Only a 200 response counts; redirects and other success codes return false without
            // writing anything.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }

            inputStream = connection.getInputStream();
            outputStream = new FileOutputStream(filepath);

            byte data[] = new byte[4096];
            int count;
            // The buffer holds 4096 bytes; only the count actually read is written on each pass.
            while ((count = inputStream.read(data)) != -1) {
                outputStream.write(data, 0, count);
            }

            return true;
        } catch (Exception e) {
        } finally {
            // Close errors are printed but do not turn an already returned true into false.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (connection != null){
                connection.disconnect();
            }
        }
        return false;
    }
}
