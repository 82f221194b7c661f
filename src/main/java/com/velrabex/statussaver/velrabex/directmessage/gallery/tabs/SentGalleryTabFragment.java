/*
 * Does the same job as GalleryTabFragment, with a second set of scan codes: 12 Image, 11 Video, 13
 * Audio, 14 Doc and 10 Gif. onCreateView reads the tab name, builds the three-column grid and
 * adapter, updates the host toolbar and calls requestMedia. The FileScanner it starts reports
 * through onFilesSaved, and grid taps come back through openFile. Unlike in GalleryTabFragment,
 * countView is an instance field, so each fragment keeps its own label.
 */
package com.velrabex.statussaver.velrabex.directmessage.gallery.tabs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrabex.statussaver.velrabex.directmessage.R;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Cleaner.activity.ImagePreview;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Cleaner.activity.VideoActivityWhats;
import com.velrabex.statussaver.velrabex.directmessage.cleaner.FileScanner;
import com.velrabex.statussaver.velrabex.directmessage.cleaner.adapter.FileGridAdapter;
import com.velrabex.statussaver.velrabex.directmessage.callbacks.FileOperationListener;
import com.velrabex.statussaver.velrabex.directmessage.files.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class SentGalleryTabFragment extends BaseGalleryFragment implements FileOperationListener, FileGridAdapter.GalleryItemListener {
    /**
     * Created in onCreateView and replaced when the view is rebuilt; onFilesSaved fills whichever
     * adapter is current.
     */
    public FileGridAdapter adapter;
    /**
     * Each instance holds its own count label, assigned in onCreateView.
     */
    public TextView countView;
    private TextView emptyView;
    private RecyclerView recyclerView;
    /**
     * Filled from the "name" argument in onCreateView; requestMedia and openFile switch on it, so
     * they need onCreateView to have run first.
     */
    public String tabName;
    private Toolbar toolbar;

    /**
     * The tab name goes under "name", the key onCreateView reads back; any other name leaves the grid
     * unscanned.
     */
    public static final SentGalleryTabFragment newInstance(String name) {
        SentGalleryTabFragment fragment = new SentGalleryTabFragment();
        // The 2 is only a capacity hint; one entry is stored.
        Bundle bundle = new Bundle(2);
        bundle.putString("name", name);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onFilesCounted(int category, int count, long size) {
    }

    /**
     * The codes 10 to 14 used here must match the cases in onFilesSaved; change both together.
     */
    public void requestMedia() {
        String tab = this.tabName;
        // 65535 is the "no match" marker; an unknown tab name keeps it, and no scan is started.
        char kind = 65535;
        // The hashCode case is confirmed by equals. For example, "Video" reaches the 82650203
        // case, kind becomes 1, scan(11) runs, and case 11 in onFilesSaved later sets the list as
        // "Video".
        switch (tab.hashCode()) {
            case 68888:
                if (tab.equals("Doc")) {
                    kind = 3;
                    break;
                }
                break;
            case 71588:
                if (tab.equals("Gif")) {
                    kind = 4;
                    break;
                }
                break;
            case 63613878:
                if (tab.equals("Audio")) {
                    kind = 2;
                    break;
                }
                break;
            case 70760763:
                if (tab.equals("Image")) {
                    kind = 0;
                    break;
                }
                break;
            case 82650203:
                if (tab.equals("Video")) {
                    kind = 1;
                    break;
                }
                break;
        }
        if (kind == 0) {
            new FileScanner(this, true).scan(12);
        } else if (kind == 1) {
            new FileScanner(this, true).scan(11);
        } else if (kind == 2) {
            new FileScanner(this, true).scan(13);
        } else if (kind == 3) {
            new FileScanner(this, true).scan(14);
        } else if (kind == 4) {
            new FileScanner(this, true).scan(10);
        }
    }

    @Override
    public void onFilesSaved(ArrayList<File> files, int category, String folderName) {
        // Runs first, so the host count refreshes even for an empty result or an unknown category.
        updateHostCount();
        // Every list replaces the adapter contents; the empty label shows only for an empty one.
        // Other categories leave the adapter as it is.
        this.emptyView.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
        // Each case returns at once, so one list is set per call. For example, a Doc tab scans
        // with 14, and case 14 hands the list to the adapter labelled "Doc".
        switch (category) {
            case 10:
                this.adapter.setFiles(files, "Gif");
                return;
            case 11:
                this.adapter.setFiles(files, "Video");
                return;
            case 12:
                this.adapter.setFiles(files, "Image");
                return;
            case 13:
                this.adapter.setFiles(files, "Audio");
                return;
            case 14:
                this.adapter.setFiles(files, "Doc");
                return;
            default:
                return;
        }
    }

    @Override
    public void onError(int category) {
    }

    /**
     * The viewer depends on the tab, not the file type. Image goes to ImagePreview under
     * "fileuri". Video and Gif both go to VideoActivityWhats with path, last-modified time and
     * gallery flag. Audio and Doc go to FileUtils.openFile. An unknown tab does nothing.
     */
    @Override
    public void openFile(File file) {
        String tab = this.tabName;
        char kind = 65535;
        switch (tab.hashCode()) {
            case 68888:
                if (tab.equals("Doc")) {
                    kind = 3;
                    break;
                }
                break;
            case 71588:
                if (tab.equals("Gif")) {
                    kind = 4;
                    break;
                }
                break;
            case 63613878:
                if (tab.equals("Audio")) {
                    kind = 2;
                    break;
                }
                break;
            case 70760763:
                if (tab.equals("Image")) {
                    kind = 0;
                    break;
                }
                break;
            case 82650203:
                if (tab.equals("Video")) {
                    kind = 1;
                    break;
                }
                break;
        }
        if (kind == 0) {
            Intent intent = new Intent(getActivity(), ImagePreview.class);
            intent.putExtra("fileuri", file.getPath());
            startActivity(intent);
        } else if (kind == 1) {
            startActivity(new Intent(getActivity(), VideoActivityWhats.class).putExtra("boolean_videogallery", true).putExtra("timedate", file.lastModified()).putExtra("video", file.getPath()));
        } else if (kind == 2) {
            FileUtils.openFile(file.getPath(), getActivity());
        } else if (kind == 3) {
            FileUtils.openFile(file.getPath(), getActivity());
        } else if (kind == 4) {
            startActivity(new Intent(getActivity(), VideoActivityWhats.class).putExtra("boolean_videogallery", true).putExtra("timedate", file.lastModified()).putExtra("video", file.getPath()));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must provide the tool_bar, noCreation, count and recycler_View ids used
        // below.
        View view = inflater.inflate(R.layout.cleaner_own_gallary, container, false);
        // Makes the host's window fullscreen; this class never clears the flag.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must precede requestMedia, which reads tabName.
        this.tabName = getArguments().getString("name");
        this.toolbar = view.findViewById(R.id.tool_bar);
        this.toolbar.setVisibility(View.GONE);
        this.emptyView = view.findViewById(R.id.noCreation);
        this.emptyView.setVisibility(View.GONE);
        this.countView = view.findViewById(R.id.count);
        this.recyclerView = view.findViewById(R.id.recycler_View);
        // Three columns, vertical, not reversed.
        this.recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false));
        // Passing this fragment as the GalleryItemListener sends taps on grid items to openFile.
        this.adapter = new FileGridAdapter(getActivity(), this);
        this.recyclerView.setAdapter(this.adapter);
        // The adapter and empty label already exist at this point, so results passed to
        // onFilesSaved after requestMedia have views to update.
        updateHostToolbar();
        requestMedia();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
