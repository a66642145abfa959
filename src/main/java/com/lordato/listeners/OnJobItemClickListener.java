/*
 * Reports a tapped job row by its list position and the job itself.
 */
package com.lordato.listeners;

import com.lordato.models.agentdetails.Job;

public interface OnJobItemClickListener {

    void onItemClick(int position, Job job);
}
