package study.bible.grace.to.you.tools;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A plain background service; ToolbarService stops it once the toolbar runs in the foreground.
 */
public class BackgroundService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
