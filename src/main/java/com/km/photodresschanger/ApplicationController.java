package com.km.photodresschanger;

import android.app.Application;

import com.a.a.a.a.b.b;
import com.a.a.b.a.d;
import com.a.a.b.c_2;
import com.a.a.b.d_2;
import com.a.a.b.e_2;
import com.a.a.c.e;

public class ApplicationController extends Application {
 
	private static ApplicationController instance = null;
	 public void onCreate() {
		 super.onCreate();
		 // instance stays null until the application's onCreate runs, so only code that runs after
		 // this point sees it set.
		 instance = this;
		 e.a(getApplicationContext(), "UniversalImageLoader/Cache");
		 c_2 defaultOptions = new c_2.a()
				 .a(R.drawable.loader)
				 .a()
				 .b()
				 .a(d.EXACTLY)
				 .c();
		
		 d_2.a().a(new e_2.a(getApplicationContext())
		 .a(5)
		 .b(4)
		 .a()
		 .a(new com.a.a.a.b.a.d())
		 .a(new com.a.a.a.b.a.b(10 * 1024 * 1024))
		 .a(new b())
		 .a(defaultOptions)
		 .b());
	 }
	 
	 public void onLowMemory() {
		 super.onLowMemory();

	 }

	 public void onTerminate() {
		 super.onTerminate();
	 }
}
