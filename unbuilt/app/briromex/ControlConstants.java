package app.briromex;

public class ControlConstants extends androidx.fragment.app.Fragment {
}
