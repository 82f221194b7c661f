/*
 * Keeps its own copy of the file list plus a separate selection list, and selectionMode decides
 * whether a tap goes to the listener or toggles selection. Each selection change ends with
 * notifyDataSetChanged and onSelectionChanged carrying the new count, so the host toolbar stays in
 * step. Thumbnails are loaded with Glide only for the media type names; other types show a generic
 * icon.
 */
package com.velrabex.statussaver.velrabex.directmessage.cleaner.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velrabex.statussaver.velrabex.directmessage.R;
import com.velrabex.statussaver.velrabex.directmessage.cleaner.CleanerEvent;
import com.velrabex.statussaver.velrabex.directmessage.files.MediaFileDeleter;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of the files of one cleaner category. A tap opens a file; a long press starts selection
 * mode (sticky CleanerEvent 9999), in which taps select files; deleting posts CleanerEvent 9001 so
 * the screens reload, and deselecting the last file posts 8888 to leave selection mode.
 */
public class FileGridAdapter extends RecyclerView.Adapter<FileGridAdapter.ViewHolder> {

    /**
     * FileDisplaySingle names the tap onItemClick, the gallery tabs openFile.
     */
    public interface GalleryItemListener {
        /**
         * An implementer overriding only openFile still receives taps, since this default forwards
         * to it; overriding onItemClick bypasses openFile.
         */
        default void onItemClick(File file) {
            openFile(file);
        }

        default void openFile(File file) {
        }

        default void onSelectionChanged(int count) {
        }
    }

    private final Context context;
    private final GalleryItemListener listener;
    private final ArrayList<File> files = new ArrayList<>();
    private final ArrayList<File> selected = new ArrayList<>();
    private String type = "";
    private boolean selectionMode = false;

    public FileGridAdapter(Context context, GalleryItemListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setFiles(ArrayList<File> files, String type) {
        this.files.clear();
        // Copied into the adapter's own list, so later changes to the caller's list don't reach
        // the grid.
        this.files.addAll(files);
        this.type = type;
        // Selected files missing from the new list are dropped; File equality compares paths, so a
        // reloaded folder keeps matching selections.
        selected.retainAll(files);
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selected.size();
    }

    public void clearSelection() {
        selectionMode = false;
        selected.clear();
        notifyDataSetChanged();
        // Unlike emptying the selection by taps, this posts no CleanerEvent.
        listener.onSelectionChanged(0);
    }

    public void deleteSelected() {
        // The loop walks selected while removing from files, a different list, so no
        // ConcurrentModificationException arises.
        for (File file : selected) {
            MediaFileDeleter.delete(context.getContentResolver(), file);
            files.remove(file);
        }
        finishDeletion();
    }

    /**
     * Voice notes sit in one folder per week: a folder left empty goes too.
     */
    public void deleteSelectedVoice() {
        for (File file : selected) {
            MediaFileDeleter.delete(context.getContentResolver(), file);
            files.remove(file);
            File folder = file.getParentFile();
            String[] left = folder == null ? null : folder.list();
            // A week folder left empty is removed, but the voice notes root itself is kept even
            // when empty; list() gives null for a missing or unreadable folder, which skips this.
            if (left != null && left.length == 0 && !folder.getName().equals("WhatsApp Voice Notes")) {
                folder.delete();
            }
        }
        finishDeletion();
    }

    private void finishDeletion() {
        selected.clear();
        selectionMode = false;
        notifyDataSetChanged();
        listener.onSelectionChanged(0);
        EventBus.getDefault().postSticky(new CleanerEvent(9001L));
    }

    public void shareSelected() {
        if (selected.isEmpty()) {
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        for (File file : selected) {
            // The authority must match a FileProvider declared for this package, or getUriForFile
            // throws IllegalArgumentException.
            uris.add(FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("*/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, "Share via"));
    }

    private void toggle(File file) {
        if (selected.contains(file)) {
            selected.remove(file);
        } else {
            selected.add(file);
        }
        notifyDataSetChanged();
        listener.onSelectionChanged(selected.size());
        if (selected.isEmpty()) {
            selectionMode = false;
            EventBus.getDefault().postSticky(new CleanerEvent(8888L));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.cleaner_item_file, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final File file = files.get(position);
        holder.name.setText(file.getName());
        // Type names are matched exactly and case-sensitively; any other value, including the
        // default "", gets the generic file icon.
        if (type.equals("Image") || type.equals("Video") || type.equals("Gif")
                || type.equals("ProfilePic") || type.equals("WallPaper")) {
            Glide.with(context).load(file).into(holder.thumb);
        } else {
            holder.thumb.setImageResource(R.drawable.cleaner_ic_file);
        }
        holder.check.setVisibility(selected.contains(file) ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            if (selectionMode) {
                toggle(file);
            } else {
                listener.onItemClick(file);
            }
        });
        // Returning true consumes the long press, so the tap listener does not also fire; during
        // selection mode a long press does nothing else.
        holder.itemView.setOnLongClickListener(v -> {
            if (!selectionMode) {
                selectionMode = true;
                EventBus.getDefault().postSticky(new CleanerEvent(9999L));
                // Outside selection mode the selection is empty, so this adds the file and reports
                // a count of 1; the 8888 branch in toggle cannot fire here.
                toggle(file);
            }
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView name;
        final View check;

        ViewHolder(View view) {
            super(view);
            thumb = view.findViewById(R.id.thumb);
            name = view.findViewById(R.id.file_name);
            check = view.findViewById(R.id.check);
        }
    }
}
