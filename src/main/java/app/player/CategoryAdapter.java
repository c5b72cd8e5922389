/*
 * Shows categories in a RecyclerView. Each row gets a title, a song count and an image loaded by
 * Glide, and a click on the row's container hands that item to an optional listener. The adapter
 * stores a reference to the caller's list, so changes to that list show only after the caller
 * notifies the adapter.
 */
package app.player;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import f6.DrawableRes;
import f6.IdRes;
import f6.LayoutRes;

import java.util.List;

import category.CategoryItem;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class CategoryAdapter extends RecyclerView.Adapter {

    /**
     * This is a raw List whose elements are cast to CategoryItem on bind. An element of another
     * type fails the cast, which bindItem catches and prints.
     */
    private final List items;
    /**
     * Until setOnItemClickListener is called this is null, and clicks are ignored.
     */
    private OnItemClickListener listener;

    public interface OnItemClickListener {

        void onItemClick(CategoryItem item);
    }

    /**
     * The views are looked up once per inflated row and reused on every rebind of the holder.
     */
    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final TextView countView;
        private final ImageView imageView;
        private final ImageView overlayView;
        private final FrameLayout container;

        public CategoryViewHolder(View view) {
            super(view);
            titleView = view.findViewById(IdRes.categoryTitleTextView);
            countView = view.findViewById(IdRes.songCountTextView);
            imageView = view.findViewById(IdRes.albumArtImageView);
            overlayView = view.findViewById(IdRes.gradientOverlay);
            container = view.findViewById(IdRes.categoryContainer);
        }
    }

    public CategoryAdapter(List items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CategoryViewHolder) holder, position);
    }

    /**
     * position indexes the list directly. An index past the end throws, and the catch leaves the
     * row's views as an earlier bind left them.
     */
    public void bindItem(CategoryViewHolder holder, int position) {
        try {
            CategoryItem item = (CategoryItem) items.get(position);
            holder.titleView.setText(item.title);
            holder.countView.setText(String.valueOf(item.songCount));
            // Both callbacks return false, so Glide still places the placeholder, error or loaded
            // drawable into the view itself.
            Glide.with(holder.imageView.getContext()).load(item.imagePath).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // A failed load makes the gradient overlay visible, while a successful one
                    // makes the image view visible.
                    holder.overlayView.setVisibility(View.VISIBLE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    holder.imageView.setVisibility(View.VISIBLE);
                    return false;
                }
            }).placeholder(DrawableRes.ic_album_placeholder).into(holder.imageView);

            // The listener field is read at click time, so a listener set after the row was bound
            // still receives the click.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(item);
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The row is inflated with attachToRoot false because RecyclerView attaches it itself.
     */
    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_category, parent, false);
        return new CategoryViewHolder(view);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
