package com.dravirix.neirushop.api.model;

/**
 * An item of a project schedule list; same shape as Schedule.
 */
public class ProjectScheduleItem extends Schedule {
}
