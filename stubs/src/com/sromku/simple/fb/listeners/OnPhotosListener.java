// Stand-in for com.sromku.simple.fb.listeners.OnPhotosListener (Simple Facebook).
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Photo;

import java.util.List;

public abstract class OnPhotosListener extends OnActionListener<List<Photo>> {
}
