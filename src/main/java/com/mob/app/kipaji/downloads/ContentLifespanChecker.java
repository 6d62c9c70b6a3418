/*
 * Deletes downloaded media whose subscription has ended when a broadcast arrives. onReceive asks a
 * DownloadsViewModel for expired content and rechecks each entry's end date through DateFormatter.
 * For each entry past that date it deletes the file at the entry's media path and then removes the
 * stored row by id.
 */
package com.mob.app.kipaji.downloads;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.ViewModelProvider;

import com.mob.app.kipaji.storage.DownloadedMedia;
import com.mob.app.kipaji.utils.DateFormatter;

import java.io.File;
import java.util.List;

public class ContentLifespanChecker extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DownloadsViewModel downloadsViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance((Application) context.getApplicationContext()).create(DownloadsViewModel.class);
        List<DownloadedMedia> expiredContent = downloadsViewModel.getExpiredContent();
     if(expiredContent.size()>0){
          DateFormatter formatter =new DateFormatter();
          for(DownloadedMedia content:expiredContent){
              // Only a negative remaining time counts as ended, so an entry at exactly zero is
              // kept.
              if(formatter.getRemainingTime(content.getSubscriptionEndDate())<0){
                  removeFile(content.getMediaUrl());
                  downloadsViewModel.removeContent(content.getId());
              }
          }
     }
    }

    private void removeFile(String filePath){
        File file = new File(filePath);
        if(file.exists()){
            file.delete();
        }
    }
}
