/*
 * Shows each CommonPatientBean as one text line: the patient's name, followed by the relationship
 * name in parentheses when one is present. A fresh row is inflated on every getView call, and the
 * holder field only keeps the last row's view.
 */
package com.dallerio.appointment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velleVio.R;
import com.dallerio.commonpatient.bean.CommonPatientBean;

import java.util.ArrayList;
import java.util.List;

public class PatientListAdapter extends BaseAdapter
{

    private Context context;
    private LayoutInflater inflater;
    private ViewHolder holder;
    private List<CommonPatientBean> list = new ArrayList<CommonPatientBean>();

    public PatientListAdapter(List<CommonPatientBean> list, Context context)
    {
        this.list = list;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        return list.size();
    }

    @Override
    public Object getItem(int position)
    {
        return list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        holder = null;
        convertView = inflater.inflate(R.layout.my_patient_list_item, null);
        holder = new ViewHolder();
        holder.my_patient_list_item_txt = (TextView) convertView.findViewById(R.id.my_patient_list_item_txt);
        // A null name becomes empty text. The relationship is appended only when it is non-blank
        // after trimming, trimmed and preceded by two spaces. For example, name N with
        // relationship " Son " gives "N  (Son)", and a relationship of "   " adds nothing.
        StringBuilder sb = new StringBuilder(list.get(position).getName() == null ? "" : (list.get(position).getName()));
        if (list.get(position).getRelationshipName() != null && list.get(position).getRelationshipName().trim().length() > 0)
        {
            sb.append("  (" + list.get(position).getRelationshipName().trim() + ")");
        }
        holder.my_patient_list_item_txt.setText(sb.toString());
        return convertView;
    }

    static class ViewHolder
    {
        TextView my_patient_list_item_txt;
    }

}
