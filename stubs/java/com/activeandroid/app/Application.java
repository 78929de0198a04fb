// Stand-in for ActiveAndroid's Application base class (com.activeandroid.app.Application).
// A plain android.app.Application; the app opens the database itself with ActiveAndroid.initialize.
package com.activeandroid.app;

public class Application extends android.app.Application {
}
