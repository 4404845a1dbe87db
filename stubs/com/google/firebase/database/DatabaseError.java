// Stand-in for Firebase's error; the stand-in never fails, so it carries nothing.
package com.google.firebase.database;

public class DatabaseError {
}
