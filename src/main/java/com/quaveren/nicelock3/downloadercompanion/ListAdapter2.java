/*
 * Turns a list of AppDB entries into ListView rows, each with a name, an icon, a status line and
 * two buttons that open URLs. getView reuses row views through a ViewHolder kept in the view's tag
 * and then rebinds every widget for position i. Because a recycled row still carries the previous
 * row's state, each branch must set both outcomes. The list is shared with the caller, which
 * changes it and then calls notifyDataSetChanged to redraw.
 */
package com.quaveren.nicelock3.downloadercompanion;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ListAdapter2 extends BaseAdapter {

    Context context;

    /**
     * The constructor replaces this empty list with the caller's list itself, so entries the
     * activity later adds or edits show up here without passing the list again.
     */
    ArrayList<AppDB> apps = new ArrayList<>();

    public ListAdapter2(Context c, ArrayList<AppDB> aList) {

        context = c;
        apps = aList;

    }
    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position boxed as an Integer, not the AppDB entry at that position.
        return i;
    }



    @NonNull
    @Override
    public View getView(final int i, @Nullable View view, @NonNull final ViewGroup viewGroup) {

        // The holder caches the findViewById lookups, so they run only when a new row is inflated.
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.single_list_item, viewGroup, false);
            holder.txtName= view.findViewById(R.id.aNametxt);
            holder.icon= view.findViewById(R.id.appIconIV);
            holder.installStat = view.findViewById(R.id.aIsInstalled);
            holder.buttonAPK = view.findViewById(R.id.buttonApk);
            holder.buttonDownload=view.findViewById(R.id.buttonDown);
            view.setTag(holder);
        } else {
            holder=(ViewHolder)view.getTag();
        }

        holder.txtName.setText(apps.get(i).getName());






        // A cloud drawable URL takes precedence over the local resource. The cloud placeholder
        // shows while Picasso loads it; a recycled row's pending load is cancelled before the local
        // resource is set.
        if (apps.get(i).getDrawableURL()!=null){
            Picasso.get()
                    .load(apps.get(i).getDrawableURL())
                    .placeholder(R.drawable.cloud)
                    .into(holder.icon);
        }else {
            Picasso.get().cancelRequest(holder.icon);
            holder.icon.setImageResource(apps.get(i).getImage());
        }


        // Installed rows get a blue label and other rows a red one. The else-if holds whenever the
        // first test fails, so every row gets one of the two.
        if (apps.get(i).install_status){
            holder.installStat.setText(context.getString(R.string.module_is_installed));
            holder.installStat.setTextColor(Color.parseColor("#0091EA"));

        }else if(apps.get(i).getInstall_status()==false){

            holder.installStat.setText(context.getString(R.string.module_is_not_installed));

            holder.installStat.setTextColor(Color.RED);
        }


        // The entry for this app's own package gets a different button label, because its default
        // URL in MainActivity points to a forum thread rather than APKMirror.
        if (apps.get(i).getPackageName().equalsIgnoreCase("com.quaveren.nicelock3.downloadercompanion")){
            holder.buttonAPK.setText("Open XDA Thread");
        }else {
            holder.buttonAPK.setText(context.getString(R.string.open_on_apkmirror));
        }

        // Info text, such as the update notice, overwrites the install label set above. The check
        // further down therefore sees this final text.
        if (apps.get(i).getInfoText()!=null ){

              holder.installStat.setText(apps.get(i).getInfoText());
              holder.installStat.setTextColor(ContextCompat.getColor(context,R.color.update_available));
          }





        // A new intent is built on each bind, and the listener captures this intent and position
        // i, so a recycled row always opens the URL of the entry it now shows.
        final Intent intentapkmirror=new Intent(Intent.ACTION_VIEW);

        holder.buttonAPK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The URL is read when the button is clicked, not when the row is bound. If no
                    // activity can handle it, the click does nothing and no toast appears. The
                    // toast shows only when parsing or starting the activity throws.
                    intentapkmirror.setData(Uri.parse(apps.get(i).getDefaulturl()));
                    PackageManager packageManager = context.getPackageManager();
                    if (intentapkmirror.resolveActivity(packageManager) != null) {
                        context.startActivity(intentapkmirror);
                    }
                } catch (Exception ex){
                    Toast.makeText(context,"Error opening URL",Toast.LENGTH_LONG).show();
                }
            }
        });

        //openURL download
        final Intent intentDownload=new Intent(Intent.ACTION_VIEW);

        // The download button is enabled only when the URL is non-null and non-empty, parses, and
        // some installed activity can handle it. Every other path disables it, which also clears
        // the state left by a recycled row.
        if (apps.get(i).getDownloadurl()!=null && !apps.get(i).getDownloadurl().equals("")){
            try{

            intentDownload.setData(Uri.parse(apps.get(i).getDownloadurl()));

            if (intentDownload.resolveActivity(context.getPackageManager()) != null) {
                holder.buttonDownload.setEnabled(true);}
            else {
                holder.buttonDownload.setEnabled(false);
                Log.d("LAdapter", "No Intent available to handle action");}

            }
            catch (Exception ex){
                holder .buttonDownload.setEnabled(false);}

             }else{

            holder.buttonDownload.setEnabled(false);
        }

// This compares the label text, so an installed module with no info text has its download button
// disabled. An installed module showing the update notice keeps the button enabled, because its
// label was replaced above.
if (holder.installStat.getText().equals(context.getString(R.string.module_is_installed))){
    holder.buttonDownload.setEnabled(false);
}

        holder.buttonDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The exception is ignored. A disabled button does not deliver clicks, so this
                    // runs only for rows that passed the checks above.
                    context.startActivity(intentDownload);
                }catch (Exception ex){



                }

            }
        });







        return view;
    }

    private static class ViewHolder {
        TextView txtName;
        ImageView icon;
        TextView installStat;
        Button buttonAPK,buttonDownload;

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
