/*
 * Holds one dashboard shortcut's display data: title, icon resource, target activity class and
 * background colour. The constructor sets all four, and only the colour can be changed afterwards.
 */
package info.solritra.markazuzzaitunah.Dashboard;

public class DashboardShortCutDataModel {
    private String title;
    private int iconResourceId;
    private Class<?> activityClass;
    private int backgroundColor;

    public DashboardShortCutDataModel(String title, int iconResourceId, Class<?> activityClass, int backgroundColor) {
        this.title = title;
        this.iconResourceId = iconResourceId;
        this.activityClass = activityClass;
        this.backgroundColor = backgroundColor;
    }

    public String getTitle() {
        return title;
    }

    public int getIconResourceId() {
        return iconResourceId;
    }

    public Class<?> getActivityClass() {
        return activityClass;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Lets a caller recolour a shortcut without rebuilding it.
     */
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}
