// Stand-in for com.sromku.simple.fb.listeners.OnAlbumsListener (Simple Facebook).
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Album;

import java.util.List;

public abstract class OnAlbumsListener extends OnActionListener<List<Album>> {
}
