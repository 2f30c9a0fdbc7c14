/*
 * Shows the battery charge as a home-screen widget image, picking one of ten pictures for the
 * charge level from whichever of four named themes is stored in shared preferences. onUpdate
 * registers the provider as a receiver for battery broadcasts. onReceive turns each broadcast into
 * a whole percentage kept in a static field and redraws. updateViews builds the views from that
 * field and the theme, and pushes them to every instance of this provider. Because the level and
 * the registration context are static, all instances in one process share them, and they reset
 * when the process is recreated.
 */
package sg.solrodex.lozbatt;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

public class MyWidgetProvider extends AppWidgetProvider {
	/**
	 * Last computed charge percentage. It stays 0 until the first battery broadcast arrives, so
	 * before then the lowest image is shown.
	 */
	private static int level;

	/** The application context that the battery receiver is registered on, one per process. */
	private static Context registeredOn;


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // ACTION_BATTERY_CHANGED is registered at runtime on the application context so the
        // registration outlives this call, and only once, so later updates add no duplicate.
        // Because the broadcast is sticky, the current battery state is delivered to onReceive
        // right after registering.
        Context app = context.getApplicationContext();
        // This compares references, so a new process (where the static is null again) registers
        // afresh, while repeated updates in the same process skip registration.
        if (registeredOn != app) {
            registeredOn = app;
            app.registerReceiver(this, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }

        updateViews(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Both extras default to -1. Intents without them, such as the widget update sent by a
        // tap, fail the check below and leave the stored level untouched while still redrawing.
        int _level = intent.getIntExtra("level", -1);
        int _scale = intent.getIntExtra("scale", -1);

        // Requiring a positive scale prevents division by zero. Requiring a non-negative level
        // keeps the stored value inside the buckets used by updateViews.
        if (_level >= 0 && _scale > 0) {
        	// Integer division truncates. For example, level 949 with scale 1000 gives 94, which
        	// shows the ninety image, and level 150 with scale 200 gives 75.
        	level = (_level * 100) / _scale;
        }

        updateViews(context);
        // The superclass dispatches the standard widget actions to the matching callbacks. The
        // redraw above has already happened for every intent.
        super.onReceive(context, intent);
    }

    /**
     * Rebuilds the whole widget from scratch each call, so nothing from earlier RemoteViews
     * carries over.
     */
    private void updateViews(Context context) {

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.widget_layout);
        // Multi-process mode makes the preferences reread the file, so a theme written from
        // another process is picked up.
        SharedPreferences sp = context.getSharedPreferences("WidgetPrefs", Context.MODE_MULTI_PROCESS);
        String strSelected = sp.getString("themeSelected", "Legend of Zelda");
        
        // The ten ranges are disjoint and together cover 0 and above, so exactly one branch sets
        // the image. For example, level 84 matches only 75 to 84 and shows the eighty image. Every
        // theme below uses the same bounds.
        if (strSelected.equals("Legend of Zelda")){
	        if (level >= 95){
	     		remoteViews.setImageViewResource(R.id.imageView1, R.drawable.hundred);
	     	}
	     	if (level >= 85 && level <=94 ){
	     		remoteViews.setImageViewResource(R.id.imageView1, R.drawable.ninety);
	
	     	}
	     	if (level >= 75 && level <=84 ){
	     		remoteViews.setImageViewResource(R.id.imageView1, R.drawable.eighty);
	
	     	}
	     	if (level >= 65 && level <=74 ){
	     		remoteViews.setImageViewResource(R.id.imageView1, R.drawable.seventy);
	
	     	}
	     	if (level >= 55 && level <=64 ){
	     		remoteViews.setImageViewResource(R.id.imageView1, R.drawable.sixty);
	
	     	}
	     	if (level >= 45 && level <=54 ){
	     		remoteViews.setImageViewResource(R.id.imageView1, R.drawable.fifty);
	
	     	}
	     	if (level >= 35 && level <=44 ){
	     		remoteViews.setImageViewResource(R.id.imageView1, R.drawable.forty);
	
	     	}
	     	if (level >= 25 && level <=34 ){
	     		remoteViews.setImageViewResource(R.id.imageView1, R.drawable.thirty);
	
	     	}
	     	if (level >= 15 && level <=24 ){
	     		remoteViews.setImageViewResource(R.id.imageView1, R.drawable.twenty);
	
	     	}
	     	if (level >= 0 && level <=14 ){
	     		remoteViews.setImageViewResource(R.id.imageView1, R.drawable.ten);
	
	     	}
        }
        else if (strSelected.equals("Pokemon First Gen")){
	        // Same ten bounds as the first theme, mapped to this theme's own drawables.
	        if (level >= 95){
	     		remoteViews.setImageViewResource(R.id.imageView1, R.drawable.p100);
	     	}
	     	if (level >= 85 && level <=94 ){
	     		remoteViews.setImageViewResource(R.id.imageView1, R.drawable.p90);
	
	     	}
	     	if (level >= 75 && level <=84 ){
	     		remoteViews.setImageViewResource(R.id.imageView1, R.drawable.p80);
	
	     	}
	     	if (level >= 65 && level <=74 ){
	     		remoteViews.setImageViewResource(R.id.imageView1, R.drawable.p70);
	
	     	}
	     	if (level >= 55 && level <=64 ){
	     		remoteViews.setImageViewResource(R.id.imageView1, R.drawable.p60);
	
	     	}
	     	if (level >= 45 && level <=54 ){
	     		remoteViews.setImageViewResource(R.id.imageView1, R.drawable.p50);
	
	     	}
	     	if (level >= 35 && level <=44 ){
	     		remoteViews.setImageViewResource(R.id.imageView1, R.drawable.p40);
	
	     	}
	     	if (level >= 25 && level <=34 ){
	     		remoteViews.setImageViewResource(R.id.imageView1, R.drawable.p30);
	
	     	}
	     	if (level >= 15 && level <=24 ){
	     		remoteViews.setImageViewResource(R.id.imageView1, R.drawable.p20);
	
	     	}
	     	if (level >= 0 && level <=14 ){
	     		remoteViews.setImageViewResource(R.id.imageView1, R.drawable.p10);
	
	     	}
        }
        else if (strSelected.equals("Pokemon Second Gen")){
	        if (level >= 95){
	     		remoteViews.setImageViewResource(R.id.imageView1, R.drawable.p2100);
	     	}
	     	if (level >= 85 && level <=94 ){
	     		remoteViews.setImageViewResource(R.id.imageView1, R.drawable.p290);
	
	     	}
	     	if (level >= 75 && level <=84 ){
	     		remoteViews.setImageViewResource(R.id.imageView1, R.drawable.p280);
	
	     	}
	     	if (level >= 65 && level <=74 ){
	     		remoteViews.setImageViewResource(R.id.imageView1, R.drawable.p270);
	
	     	}
	     	if (level >= 55 && level <=64 ){
	     		remoteViews.setImageViewResource(R.id.imageView1, R.drawable.p260);
	
	     	}
	     	if (level >= 45 && level <=54 ){
	     		remoteViews.setImageViewResource(R.id.imageView1, R.drawable.p250);
	
	     	}
	     	if (level >= 35 && level <=44 ){
	     		remoteViews.setImageViewResource(R.id.imageView1, R.drawable.p240);
	
	     	}
	     	if (level >= 25 && level <=34 ){
	     		remoteViews.setImageViewResource(R.id.imageView1, R.drawable.p230);
	
	     	}
	     	if (level >= 15 && level <=24 ){
	     		remoteViews.setImageViewResource(R.id.imageView1, R.drawable.p220);
	
	     	}
	     	if (level >= 0 && level <=14 ){
	     		remoteViews.setImageViewResource(R.id.imageView1, R.drawable.p210);	
	     	}
        }
        else if (strSelected.equals("Custom 1")){
	        // Last recognised theme. It uses the same bounds with its own drawables.
	        if (level >= 95){
	     		remoteViews.setImageViewResource(R.id.imageView1, R.drawable.custom100);
	     	}
	     	if (level >= 85 && level <=94 ){
	     		remoteViews.setImageViewResource(R.id.imageView1, R.drawable.custom90);
	
	     	}
	     	if (level >= 75 && level <=84 ){
	     		remoteViews.setImageViewResource(R.id.imageView1, R.drawable.custom80);
	
	     	}
	     	if (level >= 65 && level <=74 ){
	     		remoteViews.setImageViewResource(R.id.imageView1, R.drawable.custom70);
	
	     	}
	     	if (level >= 55 && level <=64 ){
	     		remoteViews.setImageViewResource(R.id.imageView1, R.drawable.custom60);
	
	     	}
	     	if (level >= 45 && level <=54 ){
	     		remoteViews.setImageViewResource(R.id.imageView1, R.drawable.custom50);
	
	     	}
	     	if (level >= 35 && level <=44 ){
	     		remoteViews.setImageViewResource(R.id.imageView1, R.drawable.custom40);
	
	     	}
	     	if (level >= 25 && level <=34 ){
	     		remoteViews.setImageViewResource(R.id.imageView1, R.drawable.custom30);
	
	     	}
	     	if (level >= 15 && level <=24 ){
	     		remoteViews.setImageViewResource(R.id.imageView1, R.drawable.custom20);
	
	     	}
	     	if (level >= 0 && level <=14 ){
	     		remoteViews.setImageViewResource(R.id.imageView1, R.drawable.custom10);
	
	     	}
        }
     	// If the stored theme matches none of the four names, this point is reached with no image
     	// set, and the image view keeps what the layout declares.
     	remoteViews.setTextViewText(R.id.update, "");
     	
     	// A tap broadcasts this update action back to this provider. It arrives at onReceive,
     	// which redraws with the stored level.
     	Intent intent = new Intent(context, MyWidgetProvider.class);
     	intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
     	
     	// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across redraws instead
     	// of creating a new one each time.
     	PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        remoteViews.setOnClickPendingIntent(R.id.update, pendingIntent);
        
     	// Updating by component rather than by widget ids applies the same views to every placed
     	// instance of this provider.
     	ComponentName thisWidget = new ComponentName(context, MyWidgetProvider.class); 

     	AppWidgetManager manager = AppWidgetManager.getInstance(context);
     	manager.updateAppWidget(thisWidget, remoteViews);

}
 
}
