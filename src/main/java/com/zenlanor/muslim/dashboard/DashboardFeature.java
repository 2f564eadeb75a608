package com.zenlanor.muslim.dashboard;

/**
 * One tile of the home grid: its label, its selector drawable and its feature id (0 to 9), which
 * MainActivity switches on and saves as the grid order.
 */
public final class DashboardFeature {

	public String title;

	public int iconRes;

	public Integer id;
}
