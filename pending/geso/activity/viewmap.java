package geso.activity;

// TEMPORARY: stands for the screen its issue writes; delete this file then.
public class viewmap extends android.app.Activity {
}
