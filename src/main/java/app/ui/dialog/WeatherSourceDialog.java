/*
 * Lists the weather sources known to WeatherRepository as a single-choice dialog built on
 * UnitDialog, with selectedIndex tracking the highlighted row. Tapping a row only moves the
 * highlight; the confirm button decides what happens. Choosing the current source just closes the
 * dialog. Choosing SOURCE_ACCU first asks for agreement in a CommonDialog and then waits for
 * SourceLoader to succeed. Any other source is reported straight to the listener through
 * confirmSelection.
 */
package app.ui.dialog;

import android.content.DialogInterface;
import android.view.View;

import app.base.weather.data.loader.SourceLoader;
import app.core.weather.module.data.WeatherRepository;
import com.prisario.weather.base.BaseActivity;
import com.lb.library.ObjectUtil;
import com.lb.library.dialog.CommonDialog;
import com.lb.library.dialog.DialogManager;

import weather.local.weather.forecast.channel.R;

public class WeatherSourceDialog extends UnitDialog implements View.OnClickListener {
    private final SourceLoader adLoader;
    /**
     * An index into getSourceKeys(); it starts at the repository's current index and changes only
     * through onItemClicked.
     */
    private int selectedIndex;

    public WeatherSourceDialog(BaseActivity activity) {
        super(activity);
        this.adLoader = new SourceLoader(activity);
        this.selectedIndex = WeatherRepository.getInstance().getCurrentIndex();
    }

    @Override
    public String[] getItemTexts() {
        int sourceCount = WeatherRepository.getInstance().getSourceKeys().size();
        String[] texts = new String[sourceCount];
        for (int index = 0; index < sourceCount; index++) {
            // Row texts follow getSourceKeys() order, so row i and a selectedIndex of i refer to
            // the same key.
            texts[index] = WeatherRepository.getInstance().getSourceName(WeatherRepository.getInstance().getSourceKeys().get(index));
        }
        return texts;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_weather_source;
    }

    @Override
    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    @Override
    public int getTitleRes() {
        return R.string.data_source;
    }

    @Override
    public void customizeView(View view) {
        super.customizeView(view);
        view.findViewById(R.id.confirm).setOnClickListener(this);
    }

    @Override
    public void onItemClicked(UnitViewHolder holder, View view) {
        int previousIndex = this.selectedIndex;
        this.selectedIndex = holder.getAdapterPosition();
        if (adapter != null) {
            // Both the old and the new row are refreshed, so the previous highlight clears and the
            // new one appears; if adapter is null, only the index changes.
            adapter.notifyItemChanged(previousIndex);
            this.adapter.notifyItemChanged(this.selectedIndex);
        }
    }

    public void confirmSelection() {
        dismissDialog();
        // Closes first, then reports the index; with no listener the choice is dropped.
        if (listener != null) {
            listener.onSelected(this.selectedIndex);
        }
    }

    public void dismissDialog() {
        try {
            this.dialog.dismiss();
        } catch (Exception ignored) {
        }
    }

    public boolean needsAd() {
        return ObjectUtil.isEqual(WeatherRepository.SOURCE_ACCU, WeatherRepository.getInstance().getSourceKeys().get(this.selectedIndex));
    }

    @Override
    public void onClick(View view) {
        // The selection is compared with the repository's current source by key, not by index.
        String selectedSource = WeatherRepository.getInstance().getSourceKeys().get(this.selectedIndex);
        if (ObjectUtil.isEqual(WeatherRepository.getInstance().getCurrentSourceKey(), selectedSource)) {
            dismissDialog();
        } else if (needsAd()) {
            dismissDialog();
            CommonDialog.AlertDialogBuilder dialogBuilder = DialogStyler.styleDialog(this.activity);
            dialogBuilder.message = this.activity.getResources().getString(R.string.watch_ads_and_get_new_data);
            dialogBuilder.negativeText = this.activity.getResources().getString(R.string.cancel);
            dialogBuilder.positiveText = this.activity.getResources().getString(R.string.ok);
            dialogBuilder.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Every dialog tracked by DialogManager is closed before loading starts.
                    DialogManager.dismissAll();
                    adLoader.load(new SourceLoader.LoadCallback() {
                        @Override
                        public void onLoaded(SourceLoader loaderInstance, boolean isSuccess) {
                            // On success, confirmSelection dismisses again and reports the index;
                            // a failed load reports nothing.
                            if (isSuccess) {
                                confirmSelection();
                            }
                        }
                    });
                }
            };
            CommonDialog.show(this.activity, dialogBuilder);
        } else {
            confirmSelection();
        }
    }
}
