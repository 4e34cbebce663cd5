/*
 * Binds each project, a SparseArray of strings, to a row inflated from item_open_source_project.
 * Keys 0, 1 and 2 fill the name, description and version views. BaseItemAdapter creates the
 * holders through createItemViewHolder. The list is kept as passed, and its size is the item
 * count.
 */
package adapter;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cn.telbetec.denglu.R;
import com.cn.zenlenix.widget.BaseItemAdapter;

import java.util.List;

/**
 * Rows of the open-source list. Each project is a SparseArray keyed 0 name, 1 description,
 * 2 version and 3 URL, as OpenSourceAT builds it; the URL is only used by the click handler.
 */
public class ProjectAdapter extends BaseItemAdapter<ProjectAdapter.ProjectViewHolder> {

    private final List<SparseArray<String>> projects;

    public ProjectAdapter(List<SparseArray<String>> projects) {
        this.projects = projects;
    }

    @NonNull
    @Override
    public ProjectViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ProjectViewHolder(inflateItemView(parent, R.layout.item_open_source_project));
    }

    @Override
    public void onBindViewHolder(@NonNull ProjectViewHolder holder, int position) {
        // SparseArray.get returns null for a missing key, and TextView.setText(null) shows empty
        // text. So a project with no key 2, for example, binds with a blank version.
        SparseArray<String> project = projects.get(position);
        holder.nameView.setText(project.get(0));
        holder.descriptionView.setText(project.get(1));
        holder.versionView.setText(project.get(2));
    }

    @Override
    public int getItemCount() {
        return projects.size();
    }

    /**
     * The three views are looked up once per inflated row and reused on every bind.
     */
    static class ProjectViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView descriptionView;
        final TextView versionView;

        ProjectViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.item_project_name);
            descriptionView = itemView.findViewById(R.id.item_project_description);
            versionView = itemView.findViewById(R.id.item_project_version);
        }
    }
}
