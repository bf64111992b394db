package app.obveto;

import androidx.lifecycle.ViewModel;

/**
 * Holds no members; the fragment keeps an instance of it in its viewModel field.
 * A ViewModel: the fragment takes it from its ViewModelProvider, so it survives configuration
 * changes with the fragment.
 */
public class MultipleConnectionActivity extends ViewModel {
}
