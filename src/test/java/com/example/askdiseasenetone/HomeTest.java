package com.example.askdiseasenetone;

import static com.example.askdiseasenetone.Jobs.open;
import static com.example.askdiseasenetone.Jobs.started;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.Button;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home screen: J1 to J3. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Test
	public void departmentsFromTheAssetOpenTheirHospitals() {
		MainActivity home = open(MainActivity.class);
		GridView grid = (GridView) home.findViewById(R.id.gridview);
		assertEquals(6, grid.getCount());
		Button sixth = (Button) grid.getChildAt(5).findViewById(R.id.grid_btn);
		assertEquals("口腔科", sixth.getText().toString());
		grid.performItemClick(grid.getChildAt(5), 5, 5);
		Intent next = started(home);
		assertEquals(AllHospitalActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("6", next.getStringExtra("DepartmentID"));
		assertEquals("口腔科", next.getStringExtra("DepartmentName"));
	}
}
