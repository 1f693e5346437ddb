/*
 * Static helper that builds a NotificationChannel from an id, a display name and an importance
 * level, with no other settings; the class cannot be instantiated.
 */
package com.gallavex.app;

import android.app.NotificationChannel;

import androidx.annotation.NonNull;

public final class NotificationChannelFactory {

    private NotificationChannelFactory(){}

   public static NotificationChannel create(@NonNull String id,
                                            @NonNull CharSequence name,
                                            int importance){

        return new NotificationChannel(id, name, importance);
   }
}
