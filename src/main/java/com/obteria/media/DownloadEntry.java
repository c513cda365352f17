/*
 * Holds one queued download: its key, target file name, state code, an optional worker and a list
 * of DownloadItem copies built from the caller's items. The constructor rewrites each item's URL
 * into a directory part and a last segment. DownloadManager later sets the state and attaches the
 * worker.
 */
package com.obteria.media;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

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
        Iterator iterator = list.iterator();

        DownloadItem item;

        // Each item is first tagged with the entry's file name. The copy keeps the item's base
        // URL, extra info, params and extras, and adds this entry's key and file name.
        while(iterator.hasNext()) {
            item = (DownloadItem)iterator.next();

            item.setFileName(fileName);

            String url = item.getUrl();
            String file = item.getUrl();
            String relativePath = null;
            // This assigns the parameter, not the field, so the entry ends up with the last item's
            // URL type. Each copy gets its own item's type.
            urlType  = item.getUrlType();
            try {
                // Example: "videos/seg/a.ts" gives relativePath "videos/seg" and file "a.ts". With
                // sub-folder "sub" the path becomes "sub/videos/seg".
                int slashIndex = url.lastIndexOf('/');
                relativePath = url.substring(0,slashIndex);//relative path

                slashIndex = file.lastIndexOf('/');
                file = file.substring(slashIndex + 1);

                if(item.getSubFolder() != null) {
                    relativePath = item.getSubFolder()+"/"+relativePath;
                }

            } catch(IndexOutOfBoundsException ex) {
                // the URL has no '/'
                if(item.getSubFolder()!= null) {
                    // Without '/', substring(0, -1) throws before file is cut, so it keeps the
                    // whole URL and the path is the subfolder or null.
                    relativePath = item.getSubFolder();
                }
            }
            DownloadItem assetModel = new DownloadItem(item.getBaseUrl(),urlType,file,relativePath,item.getExtraInfo(),item.getExtraParams(),key,fileName,item.extras);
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
