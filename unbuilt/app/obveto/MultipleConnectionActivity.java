package app.obveto;

import base.BaseActivity;

/**
 * Holds no members; the fragment keeps an instance of it in its viewModel field.
 */
public class MultipleConnectionActivity extends BaseActivity {
}
