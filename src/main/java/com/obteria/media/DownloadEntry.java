package com.obteria.media;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One queued download: its rebuilt items, state code, and the worker while one is attached.
 */
class DownloadEntry {
    String key;

    ArrayList items;
    DownloadWorker worker;
    String fileName;
    int state;
    ActiveCloakUrlType urlType;
    DownloadEntry(List list, String key, String fileName, ActiveCloakUrlType urlType) throws ActiveCloakException
    {
        ArrayList models = new ArrayList();
        Iterator iterator1 = list.iterator();

        DownloadItem m;

        while(iterator1.hasNext()) {
            m = (DownloadItem)iterator1.next();

            // This changes the caller's items as well as the copies.
            m.setFileName(fileName);

            String u = m.getUrl();
            String f = m.getUrl();
            String r = null;
            // The urlType parameter is replaced by each item's own type, so the entry takes the
            // last item's type.
            urlType  = m.getUrlType();
            try {
                // Splits the URL at the last '/'. For example, "v/seg1.ts" with subfolder "hd"
                // gives file "seg1.ts" and path "hd/v".
                int slashIndex = u.lastIndexOf('/');
                r = u.substring(0,slashIndex);//relative path

                slashIndex = f.lastIndexOf('/');
                f = f.substring(slashIndex + 1);

                if(m.getSubFolder() != null) {
                    r = m.getSubFolder()+"/"+r;
                }

            } catch(IndexOutOfBoundsException ex) {
                // the URL has no '/'
                if(m.getSubFolder()!= null) {
                    // Without '/', substring(0, -1) throws before f is cut, so the file keeps the
                    // whole URL and the path is the subfolder or null.
                    r = m.getSubFolder();
                }
            }
            DownloadItem assetModel = new DownloadItem(m.getBaseUrl(),urlType,f,r,m.getExtraInfo(),m.getExtraParams(),key,fileName,m.extras);
            models.add(assetModel);
        }
        items = models;
        worker = null;
        this.key = key;
        this.fileName = fileName;
        this.urlType = urlType;


    }

    void setWorker(DownloadWorker worker) {
        this.worker = worker;
    }

}
