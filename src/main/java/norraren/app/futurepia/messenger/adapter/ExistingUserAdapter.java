/*
 * Lists saved login credentials in a RecyclerView and opens the login screen for the user that is
 * tapped. setUsers supplies the data through ListAdapter.submitList on the first call; after that
 * the adapter changes that same list in place. onCreateViewHolder and onBindViewHolder build and
 * fill one row per credential.
 */
package norraren.app.futurepia.messenger.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.login.LoginActivity;
import norraren.app.futurepia.messenger.model2.Credential;

public class ExistingUserAdapter extends ListAdapter<Credential, RecyclerView.ViewHolder> {
    private List<Credential> users = null;

    /**
     * Both checks always return false, so the differ treats every item as new and changed whenever
     * it compares lists.
     */
    public static final DiffUtil.ItemCallback<Credential> DIFF_CALLBACK = new DiffUtil.ItemCallback<Credential>() {
        @Override
        public boolean areItemsTheSame(Credential oldItem, Credential newItem) {
            return false;
        }

        @Override
        public boolean areContentsTheSame(Credential oldItem, Credential newItem) {
            return false;
        }
    };

    public ExistingUserAdapter() {
        super(DIFF_CALLBACK);
    }

    /**
     * The first call keeps the given list and submits it. Later calls clear that stored list and
     * copy the new entries into it, so the list passed first is the one that changes.
     * notifyDataSetChanged then redraws every row.
     */
    public void setUsers (List<Credential> credList) {
        if (users == null) {
            users = credList;
            submitList(credList);
        } else {
            users.clear();
            users.addAll(credList);
        }

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Credential model = getItem(position);
        UserViewHolder userViewHolder = (UserViewHolder)holder;
        userViewHolder.bind(model);
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_existing_user, parent, false);
        return new UserViewHolder(view);
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {
        public TextView userIdView;
        public TextView regDateView;

        public UserViewHolder(View itemView) {
            super(itemView);

            userIdView = (TextView) itemView.findViewById(R.id.user_id);
            regDateView = (TextView) itemView.findViewById(R.id.reg_date);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(itemView.getContext(), LoginActivity.class);
                    // The credential is read from the adapter at tap time by the holder's current
                    // position, and its username goes to the login screen under the key user_id.
                    intent.putExtra("user_id", getOuterAdapter().getItem(getAdapterPosition()).getUsername());
                    itemView.getContext().startActivity(intent);
                }
            });
        }

        public void bind(Credential model) {
            userIdView.setText(model.getUsername());
            // The second line is the user_exist_list_sign_up string resource, formatted with the
            // credential's getPassword value.
            regDateView.setText(itemView.getResources().getString(R.string.user_exist_list_sign_up, model.getPassword()));
        }

        final ExistingUserAdapter getOuterAdapter() { return ExistingUserAdapter.this; }
    }
}
