/*
 * Base for single-choice list dialogs that subclasses fill in by overriding hooks. The constructor
 * loads the row labels, from getItemResIds when it returns a non-empty array and otherwise from
 * getItemTexts, and gets the listener from createListener. show inflates getLayoutRes, lets
 * customizeView adjust it, sets the title from getTitleRes and lists the rows. Clicking a row goes
 * through onItemClicked, which by default reports the row index and dismisses. createListener,
 * getSelectedIndex and getTitleRes throw unless overridden.
 */
package app.ui.dialog;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.weather.base.BaseActivity;

import app.city.manager.TempRemindSwitch;

import weather.local.weather.forecast.channel.R;

public class UnitDialog {

    class UnitViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView icon;

        TextView messageText;

        UnitViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.unit_select_icon);
            messageText = itemView.findViewById(R.id.unit_message);
            messageText.setTextColor(itemView.getContext().getResources().getColor(TempRemindSwitch.getInstance().getEnabled() ? R.color.white : R.color.black));
            // The click listener sits on the view with the Material content id inside each row,
            // not on the row root, so the row layout must contain that id.
            itemView.findViewById(com.google.android.material.R.id.content).setOnClickListener(this);
        }

        void bind(int position) {
            // Marks the row whose index equals the subclass's getSelectedIndex, which is asked
            // again on every bind.
            icon.setSelected(getSelectedIndex() == position);
            messageText.setText(items[position]);
        }

        @Override
        public void onClick(View v) {
            onItemClicked(this, v);
        }
    }

    class UnitAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new UnitViewHolder(activity.getLayoutInflater().inflate(R.layout.layout_unit_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            UnitViewHolder unitViewHolder = (UnitViewHolder) holder;
            unitViewHolder.bind(position);
        }

        @Override
        public int getItemCount() {
            // If both label hooks return null, items is null and the list is empty.
            return items == null ? 0 : items.length;
        }
    }

    /**
     * Protected so subclasses can use these fields in their overridden hooks.
     */
    protected final BaseActivity activity;

    protected AlertDialog dialog;

    protected UnitAdapter adapter;

    protected final UnitSelectListener listener;

    protected final String[] items;

    /**
     * The hooks called here run before any subclass constructor body, so overrides must not rely
     * on subclass fields already being set.
     */
    public UnitDialog(BaseActivity activity) {
        this.activity = activity;

        // 加载items
        int[] itemsResIds = getItemResIds();
        // An empty id array falls through to getItemTexts, the same as null.
        if (itemsResIds != null && itemsResIds.length != 0) {
            items = new String[itemsResIds.length];
            for (int i = 0; i < itemsResIds.length; i++) {
                items[i] = activity.getResources().getString(itemsResIds[i]);
            }
        } else {
            items = getItemTexts();
        }
        listener = createListener();
    }

    /**
     * Must be overridden: the constructor calls it, and throw null raises a NullPointerException.
     */
    public UnitSelectListener createListener() {
        throw null;
    }

    /**
     * Runs on the inflated layout before the background, title and list are set up.
     */
    public void customizeView(View contentView) {
    }

    public String[] getItemTexts() {
        return null;
    }

    public int getLayoutRes() {
        return R.layout.dialog_unit;
    }

    public int[] getItemResIds() {
        return null;
    }

    /**
     * Must be overridden before any row is bound.
     */
    public int getSelectedIndex() {
        throw null;
    }

    /**
     * Must be overridden; show passes the result to setText as a string resource id.
     */
    public int getTitleRes() {
        throw null;
    }

    /**
     * Overridable; the default sends the adapter position to the listener and then closes the
     * dialog.
     */
    public void onItemClicked(UnitViewHolder holder, View view) {
        if (listener != null) {
            listener.onSelected(holder.getAdapterPosition());
        }
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View contentView = LayoutInflater.from(activity).inflate(getLayoutRes(), null);
        customizeView(contentView);
        // Any layout returned by getLayoutRes must contain the content, title and list ids used
        // below.
        View body = contentView.findViewById(com.google.android.material.R.id.content);
        body.setBackgroundResource(TempRemindSwitch.getInstance().getEnabled() ? R.drawable.dialog_fillet_bg_night : R.drawable.dialog_fillet_bg);
        builder.setView(contentView);
        dialog = builder.create();
        dialog.setCancelable(true);
        TextView title = contentView.findViewById(R.id.unit_dialog_title);
        title.setTextColor(TempRemindSwitch.getInstance().getEnabled() ? 0xdeffffff : 0xde000000);
        title.setText(getTitleRes());
        RecyclerView recyclerView = contentView.findViewById(R.id.unit_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new UnitAdapter();
        recyclerView.setAdapter(adapter);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface UnitSelectListener {
        void onSelected(int index);
    }
}
