// Stand-in for the image-picker library's result (not the real library): f() is the picked copy's path.
package com.kbeanie.multipicker.api.entity;

public class ChosenImage {
    private final String path;

    public ChosenImage(String path) {
        this.path = path;
    }

    public String f() {
        return path;
    }
}
