package com.dravirix.neirushop.entity;

import java.util.List;

/**
 * A picker with a title and one column per component; action becomes "confirm" and each
 * component's selectedRow is set when the user confirms.
 */
public class TimeRangeData {

    private String title;
    private List<Component> components;
    /**
     * Null until the user confirms; then set to confirm.
     */
    private String action;

    public String getTitle() {
        return title;
    }

    public List<Component> getComponents() {
        return components;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public static class Component {

        private String title;
        /**
         * One entry per row of the column.
         */
        private List<String> value;
        private int defaultRow;
        /**
         * Stays 0 until confirm, even when defaultRow is not 0.
         */
        private int selectedRow;

        public String getTitle() {
            return title;
        }

        public List<String> getValue() {
            return value;
        }

        public int getDefaultRow() {
            return defaultRow;
        }

        public void setSelectedRow(int selectedRow) {
            this.selectedRow = selectedRow;
        }
    }
}
