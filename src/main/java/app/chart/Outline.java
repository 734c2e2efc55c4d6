package app.chart;

public class Outline {
}
