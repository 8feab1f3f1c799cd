/*
 * Holds one AppCompatActivity reference that can be swapped through setActivity. Its toString
 * labels the holder as LogicConfig.
 */
package go;

import androidx.appcompat.app.AppCompatActivity;

public class ActivityHolder {
	private AppCompatActivity activity;

	public ActivityHolder(AppCompatActivity activity) {
		this.activity = activity;
	}

	public AppCompatActivity  getActivity() {
		return activity;
	}

	public void setActivity(AppCompatActivity  activity) {
		this.activity = activity;
	}

	//region toString

	@Override
	public String toString() {
		return "LogicConfig(activity=" + getActivity() + ")";
	}
	//endregion
}
