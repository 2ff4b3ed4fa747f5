/*
 * Fetches HTTP resources either as text or as files cached under the sulianxingkong/voice folder
 * of external storage. Both download overloads open the stream through getInputStreamFromUrl,
 * which returns null instead of throwing. Both also swallow failures, so callers learn of errors
 * only from an empty string or the "downloadError" result.
 */
package com.pellerex.zoobii.utils;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpDownloader {
    /**
     * Overwritten by every getInputStreamFromUrl call, so it holds the last URL requested on this
     * instance.
     */
    private URL url = null;
    public String download(String urlStr)
    {
        StringBuffer sb = new StringBuffer();
        String line = null;
        BufferedReader buffer = null;
        try
        {
            // A null stream from getInputStreamFromUrl makes the InputStreamReader constructor
            // throw NullPointerException, which is caught below, so the method returns an empty
            // string.
            buffer = new BufferedReader(new InputStreamReader(getInputStreamFromUrl(urlStr)));

            while( (line = buffer.readLine()) != null )
            {
                // readLine strips line breaks and none are added back, so a body of "a\nb" comes
                // back as "ab".
                sb.append(line);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        finally
        {
            try {
                if (buffer != null) {
                    buffer.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    public String download(String urlStr,String path,String fileName){
        InputStream inputStream = null;
        String result;
        try {
            FileUtil fileUtils = new FileUtil();
            File  autonaviDir;
            File voiceDir;
            File folder;
            File  bRet;
            File  sdDir = Environment.getExternalStorageDirectory();
            // mkdir creates only one level, so each parent folder is created before its child.
            autonaviDir = new File(sdDir, "sulianxingkong");
            if(!autonaviDir.exists()){
                autonaviDir.mkdir();
            }
            voiceDir = new File(autonaviDir, "voice");
            if(!voiceDir.exists()){
                voiceDir.mkdir();
            }
            folder = new File(voiceDir, path);
            if(!folder.exists()){
                folder.mkdir();
            }
            // An existing file counts as success without any network request, so it is never
            // refetched or checked.
            boolean bExist = fileUtils.isFileExist("sulianxingkong/voice/"+path+"/" +fileName);
            if(bExist){
                return "downloadOk";
            }
            inputStream = getInputStreamFromUrl(urlStr);
            bRet =fileUtils.writeToSDCard("sulianxingkong/voice/" + path+"/",fileName,inputStream);
            // Success is judged only by writeToSDCard returning a non-null File.
            if (bRet != null) {
                result = "downloadOk";
            }else{
                result = "downloadError";
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = "downloadError";

        }finally{
            if(inputStream != null){
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }




    public InputStream getInputStreamFromUrl(String urlStr)
    {
        InputStream inputStream  = null;

        try {
            url = new URL(urlStr);
            HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
            inputStream = urlConn.getInputStream();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Null when the URL is malformed or the connection fails; the error is only printed.
        return inputStream;
    }

}
