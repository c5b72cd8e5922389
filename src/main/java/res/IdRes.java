/*
 * Copies seventeen view ids out of R.id one for one, each under its unchanged name, so
 * IdRes.searchView is the same int as R.id.searchView; the private constructor blocks instances.
 */
package res;

import com.velradex.funny.voice.changer.R;

/** Resource ids used by the code, each pointing at the generated R. */
public final class IdRes {

    public static final int backButton = R.id.backButton;
    public static final int categoryRecyclerView = R.id.categoryRecyclerView;
    public static final int emptyView = R.id.emptyView;
    public static final int iconBack = R.id.iconBack;
    public static final int iconLevel = R.id.iconLevel;
    public static final int iconSearch = R.id.iconSearch;
    public static final int iconSort = R.id.iconSort;
    public static final int layoutSearch = R.id.layoutSearch;
    public static final int layoutTitle = R.id.layoutTitle;
    public static final int musicRecyclerView = R.id.musicRecyclerView;
    public static final int progressBar = R.id.progressBar;
    public static final int searchView = R.id.searchView;
    public static final int sortGroup = R.id.sortGroup;
    /**
     * sort_by_date, sort_by_name and sort_by_size keep their underscores, unlike the camel-case
     * ids around them.
     */
    public static final int sort_by_date = R.id.sort_by_date;
    public static final int sort_by_name = R.id.sort_by_name;
    public static final int sort_by_size = R.id.sort_by_size;
    public static final int textPageTitle = R.id.textPageTitle;

    private IdRes() {
    }
}
