/*
 * Turns each SchoolSectionsData into one DetailHolder row: the section name as title, an empty
 * side note, and a body that lists the section's standards one per line, each followed by its
 * division names.
 */
package com.sellanex.nicm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.sellanex.nicm.dlogic.SchoolDivisonData;
import com.sellanex.nicm.dlogic.SchoolSectionsData;
import com.sellanex.nicm.dlogic.SchoolStandardData;

import java.util.ArrayList;

/**
 * The school's sections, each with its standards and their divisions, one standard a line.
 */
public class MySchoolAdapter extends RecyclerView.Adapter<DetailHolder> {
    private final ArrayList<SchoolSectionsData> sections;

    public MySchoolAdapter(Context context, ArrayList<SchoolSectionsData> sections) {
        this.sections = sections;
    }

    @Override
    public DetailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DetailHolder(parent);
    }

    @Override
    public void onBindViewHolder(DetailHolder holder, int position) {
        SchoolSectionsData section = sections.get(position);
        StringBuilder standards = new StringBuilder();
        for (SchoolStandardData standard : section.getSchoolStandardDatas()) {
            // A line break goes before every standard except the first. Example: standard 1 with
            // divisions A and B, then standard 2 with A, gives "1: A B" and "2: A" on two lines.
            standards.append(standards.length() == 0 ? "" : "\n").append(standard.getStandardName()).append(":");
            for (SchoolDivisonData division : standard.getSchoolDivisonDatas())
                standards.append(" ").append(division.getDivisonName());
        }
        // The side view is left blank, not hidden; a section with no standards gives an empty
        // body, which DetailHolder hides.
        holder.bind(section.getSectionName(), "", standards.toString());
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }
}
