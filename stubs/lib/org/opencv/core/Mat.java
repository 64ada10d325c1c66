// Stand-in for OpenCV's Mat: the app only uses it as a list element type and never creates one.
package org.opencv.core;

public class Mat {
}
