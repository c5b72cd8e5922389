/*
 * Receives bind and loss callbacks for MusicService and writes the service instance into the
 * application's musicService field, or null. Other code reads that field to reach the playing
 * service.
 */
package com.soltara.voicechanger.application;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.soltara.voicechanger.service.MusicService;

/**
 * Keeps MyApplication's musicService set while the service is bound.
 */
class MusicServiceConnection implements ServiceConnection {

    private final MyApplication application;

    MusicServiceConnection(MyApplication application) {
        this.application = application;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast relies on the service being MusicService's own MusicBinder, as it is when bound
        // within the same process.
        application.musicService = ((MusicService.MusicBinder) service).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The platform calls this when the connection is lost unexpectedly, so readers of
        // musicService must handle null.
        application.musicService = null;
    }
}
